// Stand-in for the Minecraft server (Bukkit API), written for CivEconomy: tasks run on the server's ticks, and
// asynchronous ones on background threads.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final List<Thread> workers = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1L);
    }

    /**
     * Returns nothing and ignores the plugin, where Bukkit returns a BukkitTask.
     */
    public synchronized void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(nextId++, task, currentTick + Math.max(1L, delay), 0L));
    }

    public synchronized int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(nextId, task, currentTick + Math.max(1L, delay), Math.max(1L, period)));
        return nextId++;
    }

    public synchronized void cancelTask(int taskId) {
        tasks.removeIf(task -> task.id == taskId);
    }

    public synchronized void runTaskAsynchronously(Plugin plugin, Runnable task) {
        // A fresh thread per task here; Bukkit runs asynchronous tasks on its own pool and returns
        // a BukkitTask.
        Thread worker = new Thread(task, "stand-in async task");
        workers.add(worker);
        worker.start();
    }

    /** Waits until every background task has ended. */
    public void awaitAsyncTasks() throws InterruptedException {
        List<Thread> running;
        synchronized (this) {
            running = new ArrayList<>(workers);
            workers.clear();
        }
        for (Thread worker : running) {
            worker.join();
        }
    }

    /** One server tick: the tasks that are due run, and repeating ones are put back. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.dueTick <= currentTick) {
                    due.add(task);
                    tasks.remove(task);
                    if (task.period > 0) {
                        tasks.add(new Task(task.id, task.runnable, currentTick + task.period, task.period));
                    }
                }
            }
        }
        for (Task task : due) {
            task.runnable.run();
        }
    }

    private record Task(int id, Runnable runnable, long dueTick, long period) {
    }
}
