/*
 * Identifies a board by its part number string only.
 */
package com.ember.workbench.board;

/**
 * A kind of board, named by its board part number, for example "BRD4300A".
 */
public interface IBoardType {

	String name();
}
