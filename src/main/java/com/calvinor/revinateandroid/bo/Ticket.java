/*
 * Models a ticket read from JSON by Jackson: each field is bound to a JSON key through
 * @JsonProperty, and the two timestamps are converted by UnixTimeDeserializer. The two nested
 * static types describe the people attached to a ticket and the notes on it. Getters and setters
 * hand out and store the same references, with no copying. clone builds a separate Ticket by
 * cloning the assignee, the assigner, each watcher and each note, so edits to the copy's nested
 * objects or lists don't reach the original, while Strings and Dates are shared.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.calvinor.revinateandroid.net.UnixTimeDeserializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * clone builds the copy field by field from new Ticket() rather than through Object.clone, so
 * fields inherited from BaseMenuItemObject are not carried over by it.
 */
public class Ticket extends BaseMenuItemObject implements Cloneable {

    /**
     * Bound to the JSON key "assignee" even though the accessors are named getUserInfo and
     * setUserInfo; the annotation, not the Java name, decides the mapping.
     */
    @JsonProperty("assignee")
    private UserInfo mUserInfo;
    @JsonProperty("assigner")
    private UserInfo mAssigner;
    @JsonProperty("watchers")
    private List<UserInfo> mWatchers;
    @JsonProperty("subject")
    private String mSubject;
    @JsonProperty("status")
    private String mStatus;
    @JsonProperty("content")
    private String mContent;
    @JsonProperty("ticketNotesUri")
    private String mTicketNotesUri;
    /**
     * The key is capitalised, unlike the others; Jackson matches names case-sensitively by
     * default, so a lowercase "ticketNotes" key would not fill this list.
     */
    @JsonProperty("TicketNotes")
    private List<TicketNotes> mTicketNotes;
    @JsonProperty("closeOnResponse")
    private String mCloseOnResponse;
    /**
     * A primitive int, so a ticket whose JSON lacks "ticketNum" reads as 0 rather than null.
     */
    @JsonProperty("ticketNum")
    private int mTicketNum;
    @JsonProperty("query")
    private String mQuery;
    /**
     * Both timestamps are read through UnixTimeDeserializer instead of Jackson's default Date
     * handling.
     */
    @JsonProperty("createdAt")
    @JsonDeserialize(using = UnixTimeDeserializer.class)
    private Date mCreateAt;
    @JsonProperty("updatedAt")
    @JsonDeserialize(using = UnixTimeDeserializer.class)
    private Date mUpdatedAt;
    @JsonProperty("hotelName")
    private String mHotelName;

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public UserInfo getAssigner() {
        return mAssigner;
    }

    public void setAssigner(UserInfo assigner) {
        mAssigner = assigner;
    }

    public List<UserInfo> getWatchers() {
        return mWatchers;
    }

    public void setWatchers(List<UserInfo> watchers) {
        mWatchers = watchers;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getTicketNotesUri() {
        return mTicketNotesUri;
    }

    public void setTicketNotesUri(String ticketNotesUri) {
        mTicketNotesUri = ticketNotesUri;
    }

    /**
     * Returns the stored list itself, so adding or removing notes through it changes this ticket;
     * clone first to work on a detached copy.
     */
    public List<TicketNotes> getTicketNotes() {
        return mTicketNotes;
    }

    public void setTicketNotes(List<TicketNotes> ticketNotes) {
        mTicketNotes = ticketNotes;
    }

    public String getCloseOnResponse() {
        return mCloseOnResponse;
    }

    public void setCloseOnResponse(String closeOnResponse) {
        mCloseOnResponse = closeOnResponse;
    }

    public int getTicketNum() {
        return mTicketNum;
    }

    public void setTicketNum(int ticketNum) {
        mTicketNum = ticketNum;
    }

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    public Date getCreateAt() {
        return mCreateAt;
    }

    public void setCreateAt(Date createAt) {
        mCreateAt = createAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdateAt(Date updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public String getHotelName() {
        return mHotelName;
    }

    public void setHotelName(String hotelName) {
        mHotelName = hotelName;
    }

    /**
     * Any field added to Ticket must also be copied here, because the copy starts from new
     * Ticket() and only the fields listed below are carried over.
     */
    @Override
    public Ticket clone() {
        Ticket ticket = new Ticket();
        ticket.mUserInfo = (mUserInfo == null) ? null : mUserInfo.clone();
        ticket.mAssigner = (mAssigner == null) ? null : mAssigner.clone();
        // A null watcher list stays null in the copy instead of becoming empty, so a missing list
        // can still be told from an empty one; a list of three watchers yields three new UserInfo
        // objects in the same order.
        List<UserInfo> watchers = null;
        if (mWatchers != null) {
            watchers = new ArrayList<>();
            for (UserInfo wi : mWatchers) {
                watchers.add(wi.clone());
            }
        }
        ticket.mWatchers = watchers;
        ticket.mSubject = mSubject;
        ticket.mStatus = mStatus;
        ticket.mContent = mContent;
        ticket.mTicketNotesUri = mTicketNotesUri;
        List<TicketNotes> ticketNotes = null;
        if (mTicketNotes != null) {
            ticketNotes = new ArrayList<>();
            for (TicketNotes tn : mTicketNotes) {
                ticketNotes.add(tn.clone());
            }
        }
        ticket.mTicketNotes = ticketNotes;
        ticket.mCloseOnResponse = mCloseOnResponse;
        ticket.mTicketNum = mTicketNum;
        ticket.mQuery = mQuery;
        // Dates are assigned by reference, so the original and the copy point at the same Date
        // instances.
        ticket.mCreateAt = mCreateAt;
        ticket.mUpdatedAt = mUpdatedAt;
        ticket.mHotelName = mHotelName;
        return ticket;
    }


    /**
     * Describes a person attached to a ticket: the assignee, the assigner, each watcher and a
     * note's author. It holds only Strings, so its clone is a full copy.
     */
    public static class UserInfo implements Cloneable {

        @JsonProperty("uri")
        private String mUri;
        @JsonProperty("lastName")
        private String mLastName;
        @JsonProperty("firstName")
        private String mFirstName;

        public String getUri() {
            return mUri;
        }

        public void setUri(String uri) {
            mUri = uri;
        }

        public String getLastName() {
            return mLastName;
        }

        public void setLastName(String lastName) {
            mLastName = lastName;
        }

        public String getFirstName() {
            return mFirstName;
        }

        public void setFirstName(String firstName) {
            mFirstName = firstName;
        }

        @Override
        public UserInfo clone() {
            UserInfo userInfo = new UserInfo();
            userInfo.mUri = mUri;
            userInfo.mLastName = mLastName;
            userInfo.mFirstName = mFirstName;
            return userInfo;
        }
    }

    /**
     * One note on a ticket. mTicket is a String read from the "ticket" key, not a Ticket object,
     * so cloning a note never recurses into a ticket.
     */
    public static class TicketNotes implements Cloneable {

        @JsonProperty("uri")
        private String mUri;
        @JsonProperty("ticket")
        private String mTicket;
        @JsonProperty("text")
        private String mText;
        @JsonProperty("createdBy")
        private UserInfo mCreatedBy;
        @JsonProperty("createdAt")
        @JsonDeserialize(using = UnixTimeDeserializer.class)
        private Date mCreateAt;

        public String getUri() {
            return mUri;
        }

        public void setUri(String uri) {
            mUri = uri;
        }

        public String getTicket() {
            return mTicket;
        }

        public void setTicket(String ticket) {
            mTicket = ticket;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public UserInfo getCreatedBy() {
            return mCreatedBy;
        }

        public void setCreatedBy(UserInfo createdBy) {
            mCreatedBy = createdBy;
        }

        public Date getCreateAt() {
            return mCreateAt;
        }

        public void setCreateAt(Date createAt) {
            mCreateAt = createAt;
        }

        @Override
        public TicketNotes clone() {
            TicketNotes ticketNotes = new TicketNotes();
            ticketNotes.mUri = mUri;
            ticketNotes.mTicket = mTicket;
            ticketNotes.mText = mText;
            // The author is cloned so the copy owns its own UserInfo, while the creation Date is
            // shared, as in Ticket.clone.
            ticketNotes.mCreatedBy = (mCreatedBy == null) ? null : mCreatedBy.clone();
            ticketNotes.mCreateAt = mCreateAt;
            return ticketNotes;
        }
    }
}
