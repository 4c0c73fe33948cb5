package com.belsatro.sdk.activity.content;

/**
 * Abstract subclass of BelsatroScreenActivity that adds no members of its own.
 */
public abstract class AbstractContentActivityTwo extends BelsatroScreenActivity { }
