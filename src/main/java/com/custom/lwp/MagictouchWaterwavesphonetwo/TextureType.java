/*
 * Lists the built-in water images plus a user-chosen custom image.
 */
package com.custom.lwp.MagictouchWaterwavesphonetwo;

/**
 * Water texture types.
 */
public enum TextureType {
	
	rocks, ice, sky, galaxy, fire, paper, metal, wood, sand, custom;
	
}
