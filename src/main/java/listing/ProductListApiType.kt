package listing

/** What a product list's query selects: a collection by id or handle, a vendor, or a search. */
enum class ProductListApiType { BY_COLLECTION_ID, BY_HANDLE, BY_VENDOR, BY_SEARCH_STRING }
