// Stand-in for the media picker library's activity-result contract
// (com.doris.media.picker.result.contract.MediaPickerContract).
package com.doris.media.picker.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.ui.activity.MediaPickerActivity;

import java.util.ArrayList;

/**
 * Opens MediaPickerActivity with the parameter; its result carries the picked items (extra
 * "data") and the parameter's request code (extra "requestCode").
 */
public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {

    public static final String EXTRA_PARAMETER = "parameter";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_REQUEST_CODE = "requestCode";

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        return new Intent(context, MediaPickerActivity.class).putExtra(EXTRA_PARAMETER, input);
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new MediaPickerResult(-1, new ArrayList<>());
        }
        ArrayList<MediaModel> data = intent.getParcelableArrayListExtra(EXTRA_DATA);
        return new MediaPickerResult(intent.getIntExtra(EXTRA_REQUEST_CODE, -1), data);
    }
}
