/*
 * A plain mutable holder; its name is the only field GiftAdapter shows for each row.
 */
package com.ixvilia.ui.model;

/**
 * A gift of the gift list.
 */
public class GiftItem {
    public String name;
}
