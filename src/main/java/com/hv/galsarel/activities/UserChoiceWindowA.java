package com.hv.galsarel.activities;

import app.annotations.ActivityName;

import com.hv.galsarel.proto.activity.BaseUserChoiceActivity;

/**
 * The consent window of consent version 2 (ActivityThemed opens it when a play cap is due).
 */
@ActivityName(simpleActivityName = "User Choice Window A")
public class UserChoiceWindowA extends BaseUserChoiceActivity {
}
