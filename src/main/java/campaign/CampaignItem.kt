package campaign

/** A campaign of a list: its row id and the campaign it shows. */
class CampaignItem(val id: String, val campaignId: String)
