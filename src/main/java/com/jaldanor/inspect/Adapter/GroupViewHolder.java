/*
 * Package-private holder for a single TextView, depart, with no behavior.
 */
package com.jaldanor.inspect.Adapter;

import android.widget.TextView;

class GroupViewHolder {
	TextView depart;
}
