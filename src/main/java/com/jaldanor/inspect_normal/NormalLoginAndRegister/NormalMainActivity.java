package com.jaldanor.inspect_normal.NormalLoginAndRegister;

import android.app.Activity;

/**
 * 项目邀请页 of the normal edition.
 */
public class NormalMainActivity extends Activity {
}
