/*
 * Holds the Details reply for one report: vote count, validity percentage, author name and image
 * URL, issued time and the user's own vote, with getters that convert two of these values.
 */
package com.prilavia.network.response;

/**
 * Classe risposta dal servizio "Detail".
 * <p>Vedi {@link com.prilavia.network.request.report.RequestDetail}.</p>
 */

public class ResponseDetail {

    // ************* FIELDS ******************** //
    private int votes;
    private double validity_percentage;
    private String name;
    private String user_image;
    private long issued_time;
    private int vote;

    // ************* METHODS ******************** //

    public int getVotes() {
        return votes;
    }

    /**
     * Truncates toward zero instead of rounding, so 87.9 becomes 87 and 99.99 becomes 99.
     */
    public int getValidity_percentage() {
        return new Double(validity_percentage).intValue();
    }

    public String getName() {
        return name;
    }

    public String getUser_image() {
        return user_image;
    }

    public long getIssued_time() {
        return issued_time;
    }

    /**
     * Only a stored 1 reads as true; 0, 2 or any other code reads as false.
     */
    public boolean getVote() {
        return vote == 1;
    }

    // ************* OVERRIDE METHODS ******************** //

    @Override
    public String toString() {
        return "ResponseDetail{" +
                "votes=" + votes +
                ", validity_percentage=" + validity_percentage +
                ", name='" + name + '\'' +
                ", user_image='" + user_image + '\'' +
                ", issued_time=" + issued_time +
                ", vote=" + vote +
                '}';
    }
}
