package com.dorroro.oolapp.base.model;

/**
 * Used to handle the model logic of a certain entity
 */

public interface TheModel {
}
