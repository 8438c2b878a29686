/*
 * Serializable type with no fields or methods, so its instances carry no data.
 */
package com.cyrelor.smartkids.app.entity;

import java.io.Serializable;

public class AttentionBean implements Serializable{
}
