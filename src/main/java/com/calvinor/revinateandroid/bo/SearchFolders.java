/*
 * Models saved search folders, each with a group name and a list of SearchGroups that carry a
 * mentions value. The static helpers test a list of folders for any folder that has groups and
 * prune folders that have none.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchFolders extends BaseMenuItemObject {
    @JsonProperty("group")
    private String mGroup;
    @JsonProperty("searchGroups")
    private List<SearchGroups> mSearchGroups;

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String group) {
        this.mGroup = group;
    }

    public List<SearchGroups> getSearchGroups() {
        return mSearchGroups;
    }

    public void setSearchGroups(List<SearchGroups> searchGroups) {
        this.mSearchGroups = searchGroups;
    }

    /**
     * Stops at the first folder with groups; an empty list gives false. A folder whose groups list
     * is null throws here, and cleanSearchFolders removes such folders.
     */
    public static boolean hasChildren(List<SearchFolders> searchFolders) {
        boolean result = false;
        for (SearchFolders searchFolder : searchFolders) {
            if (!searchFolder.mSearchGroups.isEmpty()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Removes every folder whose groups are null or empty from the passed list itself, through the
     * iterator, and also returns a new list of the kept folders in order: [A with 2 groups, B
     * null, C empty] leaves the input as [A] and returns [A]. The input list must support iterator
     * removal.
     */
    public static List<SearchFolders> cleanSearchFolders(List<SearchFolders> searchFolders) {
        List<SearchFolders> result = new ArrayList<SearchFolders>();

        Iterator<SearchFolders> itr = searchFolders.iterator();
        while (itr.hasNext()) {
            SearchFolders currentItem = itr.next();
            if (currentItem.mSearchGroups == null || currentItem.mSearchGroups.isEmpty()) {
                itr.remove();
            } else {
                result.add(currentItem);
            }
        }

        return result;
    }

    public static class SearchGroups extends BaseMenuItemObject {
        @JsonProperty("mentions")
        private String mMentions;

        public String getMentions() {
            return mMentions;
        }

        public void setMentions(String mentions) {
            this.mMentions = mentions;
        }
    }
}
