// Stand-in for the Smooch SDK's ConversationActivity (not served): once the subclass has set its
// layout, a plain conversation view goes into smooch_activity_fragment_container: the messages that
// the modifier delegate lets through, a text input, and the Smooch_btnMenu and Smooch_btnSend buttons.
package io.smooch.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import io.smooch.core.Conversation;
import io.smooch.core.Message;
import io.smooch.core.Smooch;

/**
 * Fills smooch_activity_fragment_container only when the subclass calls setContentView with a
 * View; passing a layout id leaves the container empty, whereas Smooch's activity loads its own
 * conversation fragment.
 */
public class ConversationActivity extends AppCompatActivity {
    private LinearLayout messageList;

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ViewGroup container = findViewById(id("smooch_activity_fragment_container"));
        if (container != null) {
            container.addView(conversationView());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Conversation conversation = Smooch.getConversation();
        if (conversation != null) {
            conversation.setListener(this::showMessages);
        }
        showMessages();
        Smooch.conversationShown(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Conversation conversation = Smooch.getConversation();
        if (conversation != null) {
            conversation.setListener(null);
        }
        Smooch.conversationShown(false);
    }

    private View conversationView() {
        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        // The menu button gets no click listener, so tapping it does nothing; in Smooch it opens
        // the attachment options.
        AppCompatImageButton menu = new AppCompatImageButton(this);
        menu.setId(id("Smooch_btnMenu"));
        menu.setImageResource(android.R.drawable.ic_input_add);
        AppCompatImageButton send = new AppCompatImageButton(this);
        send.setId(id("Smooch_btnSend"));
        send.setImageResource(android.R.drawable.ic_menu_send);
        send.setOnClickListener(v -> {
            Conversation conversation = Smooch.getConversation();
            if (conversation != null && input.length() > 0) {
                conversation.sendMessage(new Message(input.getText().toString()));
                input.setText("");
            }
        });

        LinearLayout inputRow = new LinearLayout(this);
        inputRow.addView(menu);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(send);
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        view.addView(inputRow);
        return view;
    }

    private void showMessages() {
        messageList.removeAllViews();
        Conversation conversation = Smooch.getConversation();
        if (conversation != null) {
            for (Message message : conversation.getDisplayedMessages()) {
                TextView text = new TextView(this);
                text.setText(message.getText());
                messageList.addView(text);
            }
        }
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
