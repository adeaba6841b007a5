package androidx.base;

/**
 * One row of sync_job: a scan of a source or one of its containers, with its progress.
 */
public class SyncJob {
    public long id;
    public long sourceId;
    public long containerId;
    public String jobType;
    public String state;
    public long progressCurrent;
    public long progressTotal;
    public String cursorJson;
    public String summaryJson;
    public String errorMessage;
    public long startedAt;
    public long finishedAt;
    public long createdAt;
    public long updatedAt;
}
