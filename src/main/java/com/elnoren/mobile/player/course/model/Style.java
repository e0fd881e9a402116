/*
 * Four named constants with no fields or behavior of their own.
 */
package com.elnoren.mobile.player.course.model;

public enum Style {
	QUIZ, IMG, WEB, FACE
}
