/*
 * An abstract class with no members, so it holds no state or behavior.
 */
package com.belsatro.sdk.activity.purchase;

public abstract class ShopBase {

}
