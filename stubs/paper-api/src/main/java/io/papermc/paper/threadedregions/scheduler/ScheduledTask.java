// Stand-in for the Paper API's ScheduledTask: a task of the region/global/async schedulers.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
}
