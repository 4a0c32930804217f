/*
 * Empty Serializable base, so each model bean extending it can be serialized.
 */
package com.ralviria.tykj.model;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
