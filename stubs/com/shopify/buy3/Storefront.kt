// Stand-in for Shopify's Mobile Buy SDK (buy3): not served by any registry here, and its Storefront GraphQL server can't be reached.
package com.shopify.buy3

import com.shopify.graphql.support.ID

object Storefront {
    /** ISO 3166-1 alpha-2 codes (the JDK's Locale.getISOCountries()). */
    enum class CountryCode {
        /**
         * The Storefront API's own CountryCode has codes beyond this list, such as XK.
         */
        AD, AE, AF, AG, AI, AL, AM, AO, AQ, AR, AS, AT, AU, AW, AX, AZ, BA, BB, BD, BE, BF, BG, BH, BI,
        BJ, BL, BM, BN, BO, BQ, BR, BS, BT, BV, BW, BY, BZ, CA, CC, CD, CF, CG, CH, CI, CK, CL, CM, CN,
        CO, CR, CU, CV, CW, CX, CY, CZ, DE, DJ, DK, DM, DO, DZ, EC, EE, EG, EH, ER, ES, ET, FI, FJ, FK,
        FM, FO, FR, GA, GB, GD, GE, GF, GG, GH, GI, GL, GM, GN, GP, GQ, GR, GS, GT, GU, GW, GY, HK, HM,
        HN, HR, HT, HU, ID, IE, IL, IM, IN, IO, IQ, IR, IS, IT, JE, JM, JO, JP, KE, KG, KH, KI, KM, KN,
        KP, KR, KW, KY, KZ, LA, LB, LC, LI, LK, LR, LS, LT, LU, LV, LY, MA, MC, MD, ME, MF, MG, MH, MK,
        ML, MM, MN, MO, MP, MQ, MR, MS, MT, MU, MV, MW, MX, MY, MZ, NA, NC, NE, NF, NG, NI, NL, NO, NP,
        NR, NU, NZ, OM, PA, PE, PF, PG, PH, PK, PL, PM, PN, PR, PS, PT, PW, PY, QA, RE, RO, RS, RU, RW,
        SA, SB, SC, SD, SE, SG, SH, SI, SJ, SK, SL, SM, SN, SO, SR, SS, ST, SV, SX, SY, SZ, TC, TD, TF,
        TG, TH, TJ, TK, TL, TM, TN, TO, TR, TT, TV, TW, TZ, UA, UG, UM, US, UY, UZ, VA, VC, VE, VG, VI,
        VN, VU, WF, WS, YE, YT, ZA, ZM, ZW
    }

    fun mutation(fields: (MutationQuery) -> Unit): MutationQuery = MutationQuery().also(fields)

    fun query(fields: (QueryRootQuery) -> Unit): QueryRootQuery = QueryRootQuery().also(fields)

    // The field selections run but are not kept: the cart mutations keep their inputs for
    // CartServer, which answers every field; the rest is not sent, with no Storefront server.
    class MutationQuery {
        internal var cartCreate: CartInput? = null
        internal var cartLinesAdd: Pair<ID, List<CartLineInput>>? = null

        fun cartCreate(input: CartInput, fields: (CartPayloadQuery) -> Unit) =
            apply { cartCreate = input; fields(CartPayloadQuery()) }

        fun cartLinesAdd(cartId: ID, lines: List<CartLineInput>, fields: (CartPayloadQuery) -> Unit) =
            apply { cartLinesAdd = cartId to lines; fields(CartPayloadQuery()) }

        fun customerAccessTokenCreate(
            input: CustomerAccessTokenCreateInput,
            fields: (CustomerAccessTokenCreatePayloadQuery) -> Unit
        ) = apply { fields(CustomerAccessTokenCreatePayloadQuery()) }

        fun customerAccessTokenCreateWithMultipass(
            multipassToken: String,
            fields: (CustomerAccessTokenCreateWithMultipassPayloadQuery) -> Unit
        ) = apply { fields(CustomerAccessTokenCreateWithMultipassPayloadQuery()) }

        fun customerAccessTokenRenew(
            customerAccessToken: String,
            fields: (CustomerAccessTokenRenewPayloadQuery) -> Unit
        ) = apply { fields(CustomerAccessTokenRenewPayloadQuery()) }

        fun customerCreate(input: CustomerCreateInput, fields: (CustomerCreatePayloadQuery) -> Unit) =
            apply { fields(CustomerCreatePayloadQuery()) }
    }

    class QueryRootQuery {
        fun customer(customerAccessToken: String, fields: (CustomerQuery) -> Unit) = apply { fields(CustomerQuery()) }

        fun node(id: ID, fields: (NodeQuery) -> Unit) = apply { fields(NodeQuery()) }
    }

    class CustomerAccessTokenCreatePayloadQuery {
        fun customerAccessToken(fields: (CustomerAccessTokenQuery) -> Unit) =
            apply { fields(CustomerAccessTokenQuery()) }

        fun customerUserErrors(fields: (CustomerUserErrorQuery) -> Unit) = apply { fields(CustomerUserErrorQuery()) }
    }

    class CustomerAccessTokenCreateWithMultipassPayloadQuery {
        fun customerAccessToken(fields: (CustomerAccessTokenQuery) -> Unit) =
            apply { fields(CustomerAccessTokenQuery()) }

        fun customerUserErrors(fields: (CustomerUserErrorQuery) -> Unit) = apply { fields(CustomerUserErrorQuery()) }
    }

    class CustomerAccessTokenRenewPayloadQuery {
        fun customerAccessToken(fields: (CustomerAccessTokenQuery) -> Unit) =
            apply { fields(CustomerAccessTokenQuery()) }

        fun userErrors(fields: (UserErrorQuery) -> Unit) = apply { fields(UserErrorQuery()) }
    }

    class CustomerCreatePayloadQuery {
        fun customerUserErrors(fields: (CustomerUserErrorQuery) -> Unit) = apply { fields(CustomerUserErrorQuery()) }
    }

    class CartPayloadQuery {
        fun cart(fields: (CartQuery) -> Unit) = apply { fields(CartQuery()) }

        fun userErrors(fields: (UserErrorQuery) -> Unit) = apply { fields(UserErrorQuery()) }
    }

    class CartQuery {
        fun id() = this

        fun checkoutUrl() = this

        fun cost(fields: (CartCostQuery) -> Unit) = apply { fields(CartCostQuery()) }
    }

    class CartCostQuery {
        fun subtotalAmount(fields: (MoneyV2Query) -> Unit) = apply { fields(MoneyV2Query()) }

        fun totalAmount(fields: (MoneyV2Query) -> Unit) = apply { fields(MoneyV2Query()) }
    }

    class MoneyV2Query {
        fun amount() = this
    }

    class CustomerAccessTokenQuery {
        fun accessToken() = this
    }

    class CustomerUserErrorQuery {
        fun message() = this
    }

    class UserErrorQuery {
        fun message() = this
    }

    class CustomerQuery {
        fun id() = this

        fun email() = this

        fun firstName() = this

        fun lastName() = this

        fun phone() = this
    }

    class NodeQuery {
        fun onMailingAddress(fields: (MailingAddressQuery) -> Unit) = apply { fields(MailingAddressQuery()) }
    }

    class MailingAddressQuery {
        fun formatted() = this
    }

    class CustomerAccessTokenCreateInput(email: String, password: String)

    class CustomerCreateInput(email: String, password: String) {
        /**
         * The names and phone are dropped here, where buy3's input keeps them for the request.
         */
        fun setFirstName(firstName: String) = this

        fun setLastName(lastName: String) = this

        fun setPhone(phone: String) = this
    }

    class CartInput {
        internal var lines: List<CartLineInput> = emptyList()
        internal var buyerIdentity: CartBuyerIdentityInput? = null

        fun setLines(lines: List<CartLineInput>) = apply { this.lines = lines }

        fun setBuyerIdentity(buyerIdentity: CartBuyerIdentityInput) = apply { this.buyerIdentity = buyerIdentity }
    }

    class CartLineInput(internal val merchandiseId: ID) {
        internal var quantity = 1

        fun setQuantity(quantity: Int) = apply { this.quantity = quantity }
    }

    class CartBuyerIdentityInput {
        var customerAccessToken: String? = null
    }

    // The response side: CartServer makes the cart payloads; the Storefront server would fill the
    // rest, which the stand-in never makes.
    class Mutation(
        val customerAccessTokenCreate: CustomerAccessTokenCreatePayload? = null,
        val customerAccessTokenCreateWithMultipass: CustomerAccessTokenCreateWithMultipassPayload? = null,
        val customerAccessTokenRenew: CustomerAccessTokenRenewPayload? = null,
        val customerCreate: CustomerCreatePayload? = null,
        val cartCreate: CartPayload? = null,
        val cartLinesAdd: CartPayload? = null
    )

    class CartPayload(val cart: Cart?, val userErrors: List<UserError>)

    class Cart(val id: ID, val checkoutUrl: String, val cost: CartCost)

    class CartCost(val subtotalAmount: MoneyV2, val totalAmount: MoneyV2)

    class MoneyV2(val amount: String)

    class QueryRoot(val customer: Customer?, val node: Node?)

    class CustomerAccessTokenCreatePayload(
        val customerAccessToken: CustomerAccessToken?,
        val customerUserErrors: List<CustomerUserError>
    )

    class CustomerAccessTokenCreateWithMultipassPayload(
        val customerAccessToken: CustomerAccessToken?,
        val customerUserErrors: List<CustomerUserError>
    )

    class CustomerAccessTokenRenewPayload(
        val customerAccessToken: CustomerAccessToken?,
        val userErrors: List<UserError>
    )

    class CustomerCreatePayload(val customerUserErrors: List<CustomerUserError>)

    class CustomerAccessToken(val accessToken: String)

    class CustomerUserError(val message: String)

    class UserError(val message: String)

    class Customer(val id: ID, val email: String?, val firstName: String?, val lastName: String?, val phone: String?)

    interface Node

    class MailingAddress(val formatted: List<String>) : Node
}
