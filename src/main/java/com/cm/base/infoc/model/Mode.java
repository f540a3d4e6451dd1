/*
 * Policies for whether collected data is stored, uploaded or discarded.
 */
package com.cm.base.infoc.model;

import java.io.Serializable;

public enum Mode implements Serializable {
  OPEN, // 数据在本地存储，并实时上传
  CLOSED, // 数据直接丢弃
  SAVE_ONLY // 数据只存储在本地，不上传
}
