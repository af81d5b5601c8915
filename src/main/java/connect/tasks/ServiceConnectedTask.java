/*
 * Runs when a binder arrives. It stores the interface wrapped around the binder on the manager,
 * signals the connection, clears the binding flag, and then runs and empties the tasks that were
 * queued while binding.
 */
package connect.tasks;

import android.os.IBinder;

import java.util.List;

final class ServiceConnectedTask extends TaskRunnable {
    final ServiceConnectionHolder owner;
    final IBinder binder;

    ServiceConnectedTask(ServiceConnectionHolder owner, IBinder binder) {
        this.owner = owner;
        this.binder = binder;
    }

    @Override
    public final void doWork() {
        ServiceConnectionManager.setService(this.owner.manager, BinderInterfaces.asInterface(this.binder));
        ServiceConnectionManager.onServiceConnected(this.owner.manager);

        ServiceConnectionManager.setBinding(this.owner.manager, false);
        // Queued tasks run on this thread in list order. If one throws, the rest are skipped and
        // the list is not cleared, because the exception leaves doWork and is caught by run().
        for (Runnable runnable : (List<Runnable>) ServiceConnectionManager.getPendingTasks(this.owner.manager)) {
            runnable.run();
        }

        ServiceConnectionManager.getPendingTasks(this.owner.manager).clear();
    }
}
