package com.jaldanor.inspect_normal.NormalLoginAndRegister;

import android.content.Intent;

import com.jaldanor.inspect_normal.NormalTable.NFirstActivity;
import com.jaldanor.inspect_simple.LoginAndRegister.SimpleMainActivity;

/**
 * 项目邀请页 of the normal edition: the simple edition's invite page, whose stored session goes to
 * NFirstActivity and whose sign-in screens (extra "version") store "normal" and land there.
 */
public class NormalMainActivity extends SimpleMainActivity {
    @Override
    protected Class<?> home() {
        // Where a stored session lands, instead of the simple edition's home.
        return NFirstActivity.class;
    }

    @Override
    protected Intent login(Class<?> screen) {
        // Keeps every extra the parent's intent sets, adding only "version".
        return super.login(screen).putExtra("version", "normal");
    }
}
