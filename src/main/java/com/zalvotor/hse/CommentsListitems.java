/*
 * Holds one list entry's id and name as strings, set and read through plain accessors.
 */
package com.zalvotor.hse;

import android.content.Context;

public class CommentsListitems {
    String comments_list_id, comments_name;

    public String getComments_name() {
        return comments_name;
    }

    public void setComments_name(String comments_name) {
        this.comments_name = comments_name;
    }

    public String getComments_list_id() {
        return comments_list_id;
    }

    public void setComments_list_id(String comments_list_id) {
        this.comments_list_id = comments_list_id;
    }

    /**
     * The context argument is ignored, so both fields start null until set.
     */
    public CommentsListitems(Context context) {
    }
}
