package com.cynolio.service.entity.msg;

/**
 * Plain int index constants, where each value equals the number in its name, from 0 to 4.
 */
public interface MsgCodes {

	/*******************begin:index constants**********************/

	/**
	 * index = 0
	 */
	int INDEX_0 = 0x0;

	/**
	 * index = 1
	 */
	int INDEX_1 = 0x1;

	/**
	 * index = 2
	 */
	int INDEX_2 = 0x2;

	/**
	 * index = 3
	 */
	int INDEX_3 = 0x3;

	/**
	 * index = 4
	 */
	int INDEX_4 = 0x4;

	/*******************end:index constants**********************/
}
