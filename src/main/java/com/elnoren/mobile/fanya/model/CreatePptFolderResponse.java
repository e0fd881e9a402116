package com.elnoren.mobile.fanya.model;

/**
 * Answer of the PPT / teaching-plan folder create, rename and status calls.
 */
public class CreatePptFolderResponse extends CourseBaseResponse {
}
