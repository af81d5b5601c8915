package com.hv.galsarel.activities;

import app.annotations.ActivityName;

import com.hv.galsarel.proto.activity.BaseUserChoiceActivity;

/**
 * The consent window of consent version 3 (ActivityThemed opens it when a play cap is due).
 */
@ActivityName(simpleActivityName = "User Choice Window B")
public class UserChoiceWindowB extends BaseUserChoiceActivity {
}
