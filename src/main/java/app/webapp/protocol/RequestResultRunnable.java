/*
 * Runnable that passes a RequestTask2's result code and error message, with the result string
 * captured at construction, to OpenUrlProtocol.invokeResultCallback.
 */
package app.webapp.protocol;

class RequestResultRunnable implements Runnable {

    final RequestTask2 task;
    final String result;

    RequestResultRunnable(RequestTask2 requestTask, String result) {
        this.task = requestTask;
        this.result = result;
    }

    public void run() {
        // The callback runs only while the activity is present and not finishing and the fragment
        // is present and added; otherwise the result is discarded.
        if (task.protocol.getActivity() != null && !task.protocol.getActivity().isFinishing() && task.protocol.getFragment() != null && task.protocol.getFragment().isAdded()) {
            OpenUrlProtocol.invokeResultCallback(task.protocol, task.resultCode, task.errorMessage, this.result);
        }
    }
}
