/*
 * Holds the message string resource id, image resource id and a type label for one error or
 * empty-state view, and lists the known error kinds in a nested enum. ErrorMessageFoctory either
 * fills one from an enum value or takes one from its caller, then reads both ids to build the
 * view.
 */
package com.lanvedor.free.utils.errormessages;

import com.lanvedor.free.ui.activity.DeleteFileActivity;

public class ErrorContentPOJO {
    /**
     * Both ids start null; ErrorMessageFoctory.setErrorView unboxes them for resource lookups, so
     * a null id there throws NullPointerException.
     */
    private Integer messageStringID = null;
    private String typeofError;
    private Integer errorDrawableID = null;


    public Integer getErrorDrawableID() {
        return errorDrawableID;
    }

    public Integer getMessageStringID() {
        return messageStringID;
    }


    public String getTypeofError() {
        return typeofError;
    }

    public void setErrorDrawableID(Integer errorDrawableID) {
        this.errorDrawableID = errorDrawableID;
    }

    public void setMessageStringID(Integer messageStringID) {
        this.messageStringID = messageStringID;
    }


    public void setTypeofError(String typeofError) {
        this.typeofError = typeofError;
    }

    public enum ErrorTypes {
        /**
         * The name is read from DeleteFileActivity's simple class name when the enum loads, so
         * renaming that class changes getErrorTypeName.
         */
        DOCUMENT_ACTIVITY(0, DeleteFileActivity.class
                .getSimpleName());

        private final int errorTypeID;
        private final String errorTypeName;

        ErrorTypes(int errorTypeID, String errorTypeName) {
            this.errorTypeID = errorTypeID;
            this.errorTypeName = errorTypeName;
        }

        public int getErrorTypeID() {
            return errorTypeID;
        }

        public String getErrorTypeName() {
            return errorTypeName;
        }


    }
}
