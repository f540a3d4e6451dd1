/*
 * Mutable event holder; count starts at -1 and the other fields start as null.
 */
package com.cm.base.infoc.model;

import java.util.List;

/**
 * 事件上报
 */
public final class EventRecord {
  public int    count;
  public String tag;
  public String content;
  public List<String> lines;

  public EventRecord() {
    tag = null;
    content = null;
    count = -1;
  }
}
