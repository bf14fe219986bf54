package com.evsavo.monitor_app_bluetooth.enums

import com.evsavo.monitor_app_bluetooth.RegisterAddress

/**
 * The blocks whose first four registers are a mask of the fields the device supports, by the type
 * number JavaScript asks with.
 */
enum class SFGetAddressMaskType(val type: Int, val address: String) {
    ConfigBasic1(1, RegisterAddress.addressMask_Config_Basic1),
    ConfigBasic2(2, RegisterAddress.addressMask_Config_Basic2),
    ConfigBasic3(3, RegisterAddress.addressMask_Config_Basic3),
    ConfigRemote1(4, RegisterAddress.addressMask_Config_Remote1),
    ConfigRemote3(5, RegisterAddress.addressMask_Config_Remote3),
    RealtimeSysInfo1(6, RegisterAddress.addressMask_Realtime_SysInfo1),
    RealtimeSysInfo2(7, RegisterAddress.addressMask_Realtime_SysInfo2),
    RealtimeGridOutput1(8, RegisterAddress.addressMask_Realtime_GridOutput1),
    RealtimeEmergencyOutput1(9, RegisterAddress.addressMask_Realtime_EmergencyOutput1),
    RealtimeInputPV1(10, RegisterAddress.addressMask_Realtime_Input_PV1),
    RealtimeInputPV2(11, RegisterAddress.addressMask_Realtime_Input_PV2),
    RealtimeInputBat1(12, RegisterAddress.addressMask_Realtime_Input_Bat1),
    RealtimeInputBat2(13, RegisterAddress.addressMask_Realtime_Input_Bat2),
    RealtimeElectricityStatistics1(14, RegisterAddress.addressMask_Realtime_ElectricityStatistics1),
    RealtimeArcInfo3(15, RegisterAddress.addressMask_Realtime_ArcInfo3),
    CoreConfig(16, RegisterAddress.core_Config);

    companion object {
        /** The start of the block of that type; an unknown type gives the first block. */
        fun getAddressMaskStartWithType(type: Int): String =
            (values().firstOrNull { it.type == type } ?: ConfigBasic1).address
    }
}
