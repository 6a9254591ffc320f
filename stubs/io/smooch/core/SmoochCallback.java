// Stand-in for the Smooch SDK's SmoochCallback (not served): the answer to an init, login or logout.
package io.smooch.core;

public interface SmoochCallback {
    void run(Response response);

    class Response {
        private final int status;
        private final String error;

        public Response(int status, String error) {
            this.status = status;
            this.error = error;
        }

        public int getStatus() {
            return status;
        }

        public String getError() {
            return error;
        }
    }
}
