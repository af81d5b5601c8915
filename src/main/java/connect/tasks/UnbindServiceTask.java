/*
 * Releases one user of the shared connection while holding the manager's lock. When no users
 * remain, it unbinds from the service and clears the stored binding state.
 */
package connect.tasks;

final class UnbindServiceTask extends TaskRunnable {
    final ServiceConnectionManager manager;

    UnbindServiceTask(ServiceConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void doWork() {
        synchronized (ServiceConnectionManager.getLock(this.manager)) {
            // The check short-circuits, so a count already at zero or below is not decremented and
            // never goes negative. Example: a count of 2 becomes 1 and takes the else branch; a
            // count of 1 becomes 0 and takes the unbind path.
            if (ServiceConnectionManager.getConnectionCount(this.manager).get() <= 0 || ServiceConnectionManager.getConnectionCount(this.manager).decrementAndGet() <= 0) {
                // With no service stored, unbindService is skipped, but onUnbound still runs.
                if (ServiceConnectionManager.getService(this.manager) != null) {
                    ServiceConnectionManager.getLogger(this.manager).d("Unbind from service.");
                    ServiceConnectionManager.getContext(this.manager).unbindService(ServiceConnectionManager.getServiceConnection(this.manager));
                    ServiceConnectionManager.setBinding(this.manager, false);
                    ServiceConnectionManager.setService(this.manager, null);
                    ServiceConnectionManager.setServiceConnection(this.manager, null);
                }

                ServiceConnectionManager.onUnbound(this.manager);
            } else {
                ServiceConnectionManager.getLogger(this.manager).d("Leaving the connection open for other ongoing calls.");
            }
        }
    }
}
