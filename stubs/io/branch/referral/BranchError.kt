// Stand-in for the Branch SDK (needs Branch's servers): only the members this app calls.
package io.branch.referral

class BranchError
