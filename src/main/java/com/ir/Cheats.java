package com.ir;

/**
 * Debug switch: when on, Test shows the answer under the question.
 */
final class Cheats {
	static boolean ENABLED = false;
}
