/*
 * Stand-in for the renderer: a brush that fills the stroke with the paint's single colour.
 */
package com.renreria.ink.rasterization;

public class SolidColorBrush extends StrokeBrush {
}
