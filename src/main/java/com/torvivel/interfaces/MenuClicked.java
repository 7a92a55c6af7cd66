/*
 * Single no-argument callback for reacting to a menu click.
 */
package com.torvivel.interfaces;

public interface MenuClicked {
public void menuClicked();
}
