package com.devlomi.geekscomics.status;

/**
 * Moderation states a comic can be in.
 */
public enum ApprovalStatus {
    APPROVED, DISAPPROVED, PENDING, DELETED
}
