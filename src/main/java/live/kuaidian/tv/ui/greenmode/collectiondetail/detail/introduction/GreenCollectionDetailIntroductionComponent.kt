/*
 * Declares an expandable-text view component by extending BaseContract.ComponentBinding with
 * ExpandableTextBinding, and adds no members of its own.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.detail.introduction

import live.kuaidian.tv.binding.ExpandableTextBinding
import live.kuaidian.tv.ui.base.BaseContract

class GreenCollectionDetailIntroductionComponent : BaseContract.ComponentBinding<ExpandableTextBinding>()
