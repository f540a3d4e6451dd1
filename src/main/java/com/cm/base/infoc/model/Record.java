/*
 * Report payload: a numeric type, a string prefix and column values.
 */
package com.cm.base.infoc.model;

import android.content.ContentValues;

public final class Record {
        public int type;
        public ContentValues values;
        public String prefix;
    }
