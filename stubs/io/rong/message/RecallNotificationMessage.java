// Stands in for the IM client library's RecallNotificationMessage; plain data for the in-memory replacement.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RecallNotificationMessage extends MessageContent {
    private final String operatorId;
    private final long recallTime;
    private final String originalObjectName;

    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
    }

    public String getOperatorId() { return operatorId; }
    public long getRecallTime() { return recallTime; }
    public String getOriginalObjectName() { return originalObjectName; }

    @Override
    public String getObjectName() { return "RC:RcNtf"; }

    @Override
    public String toString() {
        return "RecallNotificationMessage{operatorId=" + operatorId + ", recallTime=" + recallTime
                + ", originalObjectName=" + originalObjectName + "}";
    }
}
