// Stand-in for PlayHaven's SDK, which is not rebuilt here: a content unit.
package com.playhaven.src.publishersdk.content;

public class PHContent {
}
