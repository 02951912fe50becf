/*
 * Body holding an id and a vote, which the constructor stores as 1 for true and 0 for false.
 */
package com.prilavia.network.request.report;

import com.prilavia.network.request.AbstractRequest;

public class RequestVote extends AbstractRequest {
    private long id;
    private int vote;

    public RequestVote(long id, boolean vote) {
        this.id = id;
        this.vote = vote ? 1 : 0;
    }
}
