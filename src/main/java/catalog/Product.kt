package catalog

/** The live product, under the name LiveVideoUtils uses. */
typealias Product = livevideo.Product
