/*
 * Package-private holder for two TextViews, name and phonenum, with no behavior.
 */
package com.jaldanor.inspect.Adapter;

import android.widget.TextView;

class ChildViewHolder {
	TextView name;
	TextView phonenum;
}
