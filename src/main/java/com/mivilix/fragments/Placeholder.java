/*
 * Declares an empty public class with no declared members.
 */
package com.mivilix.fragments;

public class Placeholder {}
