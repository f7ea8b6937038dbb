/*
 * An empty marker event that carries no data.
 */
package com.jalnotra.express.event;

public class BaichuanReadyEvent {}
