/*
 * Runnable that passes a GetRequestTask's result code and error message, plus the result string
 * given at construction, to OpenUrlProtocol.invokeResultCallback.
 */
package app.webapp.protocol;

class GetResultRunnable implements Runnable {

    final GetRequestTask task;
    final String result;

    GetResultRunnable(GetRequestTask getRequestTask, String result) {
        this.task = getRequestTask;
        this.result = result;
    }

    public void run() {
        // A null or finishing activity, or a null or unadded fragment, drops the result with no
        // callback.
        if (task.protocol.getActivity() != null && !task.protocol.getActivity().isFinishing() && task.protocol.getFragment() != null && task.protocol.getFragment().isAdded()) {
            OpenUrlProtocol.invokeResultCallback(task.protocol, task.resultCode, task.errorMessage, this.result);
        }
    }
}
