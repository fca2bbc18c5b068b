package com.bramerel.edit.lthree.entity;

/**
 * EventBus event posted when a picture was saved, so screens that list saved pictures reload.
 */
public class RefreshMainEvent {
}
