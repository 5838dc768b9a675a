/*
 * Builds an Android view that shows an error message with an image, using one shared factory
 * instance from getInstance. messageFoctory picks the content: with no error type it takes the
 * caller's ErrorContentPOJO, otherwise showError builds one from the type. setErrorView then
 * resolves both resource ids and inflates the error_nodata layout. mcontentPojo is overwritten by
 * each call.
 */
package com.lanvedor.free.utils.errormessages;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvedor.free.R;

public class ErrorMessageFoctory {
    private static ErrorMessageFoctory errorMessageFoctoryInstance = null;
    private ErrorContentPOJO mcontentPojo;

    public static ErrorMessageFoctory getInstance() {

        // The second null check inside the lock keeps two threads that both passed the first check
        // from each creating an instance.
        if (errorMessageFoctoryInstance == null) {

            synchronized (ErrorMessageFoctory.class) {
                if (errorMessageFoctoryInstance == null) {
                    errorMessageFoctoryInstance = new ErrorMessageFoctory();
                }
            }

        }
        return errorMessageFoctoryInstance;
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException. The layout is
     * inflated with no parent, so the caller must attach the returned view itself.
     */
    private View setErrorView(ErrorContentPOJO errorPojo, Context activitycontext) {
        String errorMessage = activitycontext.getResources().getString(errorPojo.getMessageStringID());
        Drawable errorImage = ContextCompat.getDrawable(activitycontext, errorPojo.getErrorDrawableID());

        View resultView = ((Activity) activitycontext).getLayoutInflater().inflate(R.layout.error_nodata, null, false);
        TextView message = (TextView) resultView.findViewById(R.id.error_message);
        ImageView errorImageView = (ImageView) resultView.findViewById(R.id.error_image);
        message.setText(errorMessage);
        errorImageView.setImageDrawable(errorImage);
        return resultView;
    }

    /**
     * Only DOCUMENT_ACTIVITY has content; any type without a case returns null, which makes
     * messageFoctory return null.
     */
    private ErrorContentPOJO showError(ErrorContentPOJO.ErrorTypes errorType) {
        ErrorContentPOJO errorPojo = null;
        switch (errorType) {
            case DOCUMENT_ACTIVITY: {
                errorPojo = new ErrorContentPOJO();
                errorPojo.setErrorDrawableID(R.drawable.circle);
                errorPojo.setMessageStringID(R.string.error_msg_emptydocument);
            }
            break;
        }
        return errorPojo;
    }

    // Without a type the supplied content is shown, otherwise the content is built from the type.
    public View messageFoctory(Context activityContext, ErrorContentPOJO.ErrorTypes errorType, ErrorContentPOJO errorContentPojo) {
        // Stored even when a type is given and the supplied content goes unused.
        this.mcontentPojo = errorContentPojo;
        View errorView = null;
        // On this path errorContentPojo must be non-null with both ids set, or setErrorView throws
        // NullPointerException.
        if (errorType == null) {
            errorView = setErrorView(errorContentPojo, activityContext);
        } else {
            ErrorContentPOJO tempError = showError(errorType);
            if (tempError != null) {
                errorView = setErrorView(tempError, activityContext);
            }
        }
        return errorView;
    }


}
