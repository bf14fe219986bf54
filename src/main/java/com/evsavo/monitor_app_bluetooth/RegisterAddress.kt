/*
 * Holds device register addresses as four-character hexadecimal strings: some start an address
 * block, such as 0400, 1000 or 1100, and others name single registers that fall inside those
 * blocks. Nothing here converts, checks or looks up the values, so callers use each string exactly
 * as written.
 */
package com.evsavo.monitor_app_bluetooth

/**
 * Every member is a plain val rather than const val, so it is read through the object at run time
 * instead of being inlined.
 */
object RegisterAddress {
    val firstTimeSetup_Flag = "800A"
    /**
     * Country_Code 2004 and Safety_Version 2005 lie 4 and 5 above core_Config at 2000.
     */
    val Country_Code = "2004"
    val Safety_Version = "2005"
    /**
     * Safty_Rule and connectWaitTime both hold 0800, so a lookup by value can't tell them apart.
     */
    val Safty_Rule = "0800"
    /**
     * 1004 is 4 above the Basic1 start at 1000.
     */
    val sysTimeConfig_Year = "1004"
    val parallel_Control = "1035"
    val parallel_Master_Slave = "1036"
    val parallel_Address = "1037"
    val connectWaitTime = "0800"
    val voltage_Config = "0840"
    val frequencyConfig = "0880"
    val remoteConfig = "0900"
    val frequencyDerateConfig = "0940"
    val reactiveConfig = "0980"
    val vRTConfig = "09C0"
    val addressMask_Config_Basic1 = "1000"
    val addressMask_Config_Basic2 = "1040"
    /**
     * This write address is 4 above Basic2 at 1040, just as Remote3_Write 1184 is 4 above Remote3
     * at 1180.
     */
    val addressMask_Config_Basic2_Write = "1044"
    val batConfig_Potocol = "1046"
    val inputType_Channel0_Config = "1011"
    val logicInterface_Control = "103E"
    val dCI_Config = "08C0"
    val islandConfig = "0A00"
    val language = "1034"

    val addressMask_Config_Remote1 = "1100"
    val addressMask_Config_Remote3 = "1180"
    val addressMask_Config_Remote3_Write = "1184"
    val pCCSampleMode = "1060"
    val CT_Rate = "1062"
    val hard_Reflux_Config = "1063"
    val batteryActive_Control = "102B"
    val antiReflux_Control = "1023"

    val addressMask_Realtime_Input_PV1 = "0580"
    val addressMask_Realtime_Input_Bat1 = "0600"
    val addressMask_Realtime_Input_Bat2 = "0640"
    val addressMask_Realtime_GridOutput1 = "0480"
    val addressMask_Realtime_EmergencyOutput1 = "0500"
    /**
     * sysState 0404 is 4 into addressMask_Realtime_SysInfo1 at 0400.
     */
    val sysState = "0404"
    val addressMask_Realtime_SysInfo1 = "0400"
    val addressMask_Realtime_SysInfo2 = "0440"
    val historyEventList_ID1 = "1480"
    val addressMask_Realtime_ElectricityStatistics1 = "0680"
    val timing_ID = "1111"
    val tOU_ID = "1120"
    val addressMask_Realtime_Input_PV2 = "05C0"
    /**
     * This is the same 1044 as addressMask_Config_Basic2_Write; editing one constant leaves the
     * other unchanged.
     */
    val batConfig_ID = "1044"
    /**
     * These are offsets inside the Remote1 block at 1100: 1104 here and 1105 for power_Control.
     */
    val remote_On_Off_Control = "1104"

    val energy_Storage_Mode_Control = "1110"
    /**
     * Both passive registers, 1187 and 1189, lie just above the Remote3 start at 1180.
     */
    val passive_Manual_Blo = "1189"
    val passive_Manual_Gdes = "1187"

    val ePS_Control = "1029"

    val pV_InputMode_Config = "1010"

    /**
     * The arc registers 1084, 108D, 108E and 108F all sit just above addressMask_Config_Basic3 at
     * 1080.
     */
    val arcSelfCheckCommand = "108D"
    val arcingAlarmClear = "108E"
    val arcingAlarmEnable= "1084"
    val addressMask_Config_Basic3 = "1080"
    val power_Control =  "1105"
    val pID_Auto_running_enable = "10B0"
    val addressMask_Realtime_ArcInfo3 = "0780"

    val arcAlarmCnt = "108F"
    val addressArcInfo = "07C0"

    val iv_Sanning_Data = "1340"
    val iv_Sanning_Enable = "1025"
    val iv_Sanning_Active = "1027"


    val pCU_Config = "6000"

    val bUD_Config = "6080"
    val bMS_Config =  "9000"
    val off_Grid_Info = "1140"
    /**
     * firstTimeSetup_Flag 800A and generation_Total 8012 are 0x0A and 0x12 above factory1 at 8000.
     */
    val factory1 = "8000"
    val generation_Total = "8012"

    val core_Config="2000"

    val rS485_Config = "100B"

    val cT_Correct="102D"

    val off_Balance = "1038"
    val set_Power_Ratio = "1039"

    val italy_Auto_Test = "102E"
    val italy_Auto_Test_Result = "1300"

    val internal_Info = "06C0"

    val energy_Statistics_Setting = "1030"
    val history_Energy_Statistics  = "1610"

    val pLC_Info = "2104"
    val pLC_Tx_Power =  "211D"

    val bin_Update_Progress = "203F"

    val remote_Config_Info ="A044"

    val remote_Debug_Read_Config = "A060"
    val remote_Debug_Result = "A084"

    val confluence_Info_One = "0700"
    val confluence_Info_Two = "0740"

    /**
     * Each control address is offset from its config address: 6044 and 60C4 are 0x44 above 6000
     * and 6080, and 9020 is 0x20 above 9000.
     */
    val pCU_Control = "6044"
    val bDU_Control = "60C4"
    val bMS_Control = "9020"
}
