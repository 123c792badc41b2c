/*
 * Adds nothing to DataMessageCallbackService; all its behaviour is inherited.
 */
package live.kuaidian.tv.push

import com.heytap.msp.push.service.DataMessageCallbackService

class OppoPushService : DataMessageCallbackService()
