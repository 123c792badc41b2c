/*
 * Declares a component bound to ExpandableTextBinding that adds nothing beyond its
 * BaseContract.ComponentBinding base.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.introduction

import live.kuaidian.tv.binding.ExpandableTextBinding
import live.kuaidian.tv.ui.base.BaseContract

class CollectionDetailIntroductionComponent : BaseContract.ComponentBinding<ExpandableTextBinding>()
