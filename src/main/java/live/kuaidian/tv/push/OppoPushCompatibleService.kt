/*
 * Adds nothing to CompatibleDataMessageCallbackService; all its behaviour is inherited.
 */
package live.kuaidian.tv.push

import com.heytap.msp.push.service.CompatibleDataMessageCallbackService

class OppoPushCompatibleService : CompatibleDataMessageCallbackService()
