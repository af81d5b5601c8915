/*
 * Adds one user to the manager's shared connection and then starts the next task. It holds the
 * manager's lock, which UnbindServiceTask also takes, so a bind and an unbind never run their
 * steps at the same time.
 */
package connect.tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

final class BindServiceTask extends TaskRunnable {
    final ServiceConnectionManager manager;
    final TaskRunnable nextTask;
    final TaskCompletionSource completionSource2;

    BindServiceTask(ServiceConnectionManager manager, TaskCompletionSource completionSource, TaskCompletionSource completionSource2, TaskRunnable nextTask) {
        super(completionSource);
        this.manager = manager;
        this.completionSource2 = completionSource2;
        this.nextTask = nextTask;
    }

    @Override
    public final void doWork() {
        synchronized (ServiceConnectionManager.getLock(this.manager)) {
            ServiceConnectionManager.addCompletionSource(this.manager, this.completionSource2);
            // getAndIncrement returns the count from before this call, so a value above zero means
            // another caller already uses the connection. The count is raised in both cases, and
            // nextTask starts either way.
            if (ServiceConnectionManager.getConnectionCount(this.manager).getAndIncrement() > 0) {
                ServiceConnectionManager.getLogger(this.manager).d("Already connected to the service.");
            }

            ServiceConnectionManager.startTask(this.manager, this.nextTask);
        }
    }
}
