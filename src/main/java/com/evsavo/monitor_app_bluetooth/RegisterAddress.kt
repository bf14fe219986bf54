package com.evsavo.monitor_app_bluetooth

/**
 * Register start addresses, held as four-digit uppercase hex strings rather than numbers.
 */
object RegisterAddress {
    val FirstTimeSetup_Flag = "800A"
    val Country_Code = "2004"
    val Safety_Version = "2005"
    /**
     * Safty_Rule and ConnectWaitTime both hold 0800, so a lookup by value can't tell them apart.
     */
    val Safty_Rule = "0800"
    val SysTimeConfig_Year = "1004"
    val Parallel_Control = "1035"
    val Parallel_Master_Slave = "1036"
    val Parallel_Address = "1037"
    val ConnectWaitTime = "0800"
    val Voltage_Config = "0840"
    val FrequencyConfig = "0880"
    val RemoteConfig = "0900"
    val FrequencyDerateConfig = "0940"
    val ReactiveConfig = "0980"
    val VRTConfig = "09C0"
    val AddressMask_Config_Basic1 = "1000"
    val AddressMask_Config_Basic2 = "1040"
    /**
     * The write address sits four registers past its read block: 1040 + 4 = 1044, and 1180 + 4 =
     * 1184 below.
     */
    val AddressMask_Config_Basic2_Write = "1044"
    val BatConfig_Potocol = "1046"
    val InputType_Channel0_Config = "1011"
    val LogicInterface_Control = "103E"
    val DCI_Config = "08C0"
    val IslandConfig = "0A00"
    val Language = "1034"

    val AddressMask_Config_Remote1 = "1100"
    val AddressMask_Config_Remote3 = "1180"
    val AddressMask_Config_Remote3_Write = "1184"
    val PCCSampleMode = "1060"
    val CT_Rate = "1062"
    val Hard_Reflux_Config = "1063"
    val BatteryActive_Control = "102B"
    val AntiReflux_Control = "1023"

    val AddressMask_Realtime_Input_PV1 = "0580"
    val AddressMask_Realtime_Input_Bat1 = "0600"
    val AddressMask_Realtime_Input_Bat2 = "0640"
    val AddressMask_Realtime_GridOutput1 = "0480"
    val AddressMask_Realtime_EmergencyOutput1 = "0500"
    val SysState = "0404"
    val AddressMask_Realtime_SysInfo1 = "0400"
    val AddressMask_Realtime_SysInfo2 = "0440"
    val HistoryEventList_ID1 = "1480"
    val AddressMask_Realtime_ElectricityStatistics1 = "0680"
    val Timing_ID = "1111"
    val TOU_ID = "1120"
    val AddressMask_Realtime_Input_PV2 = "05C0"
    /**
     * This is the same 1044 as AddressMask_Config_Basic2_Write; editing one constant leaves the
     * other unchanged.
     */
    val BatConfig_ID = "1044"
    /**
     * These are offsets inside the Remote1 block at 1100: 1104 here and 1105 for Power_Control.
     */
    val Remote_On_Off_Control = "1104"

    val Energy_Storage_Mode_Control = "1110"
    val Passive_Manual_Blo = "1189"
    val Passive_Manual_Gdes = "1187"

    val EPS_Control = "1029"

    val PV_InputMode_Config = "1010"

    val ArcSelfCheckCommand = "108D"
    val ArcingAlarmClear = "108E"
    val ArcingAlarmEnable= "1084"
    val AddressMask_Config_Basic3 = "1080"
    val Power_Control =  "1105"
    val PID_Auto_running_enable = "10B0"
    val AddressMask_Realtime_ArcInfo3 = "0780"

    val ArcAlarmCnt = "108F"
    val addressArcInfo = "07C0"

    val Iv_Sanning_Data = "1340"
    val Iv_Sanning_Enable = "1025"
    val Iv_Sanning_Active = "1027"


    val PCU_Config = "6000"

    val BUD_Config = "6080"
    /**
     * Values such as 800A, 8000, 9000 and A0xx exceed 7FFF, so a signed 16-bit parse of them would
     * go negative.
     */
    val BMS_Config =  "9000"
    val Off_Grid_Info = "1140"
    val Factory1 = "8000"
    val Generation_Total = "8012"

    val Core_Config="2000"

    val RS485_Config = "100B"

    val CT_Correct="102D"

    val Off_Balance = "1038"
    val Set_Power_Ratio = "1039"

    val Italy_Auto_Test = "102E"
    val Italy_Auto_Test_Result = "1300"

    val Internal_Info = "06C0"

    val Energy_Statistics_Setting = "1030"
    val History_Energy_Statistics  = "1610"

    val PLC_Info = "2104"
    val PLC_Tx_Power =  "211D"

    val Bin_Update_Progress = "203F"

    val Remote_Config_Info ="A044"

    val Remote_Debug_Read_Config = "A060"
    val Remote_Debug_Result = "A084"

    val Confluence_Info_One = "0700"
    val Confluence_Info_Two = "0740"

    val PCU_Control = "6044"
    val BDU_Control = "60C4"
    val BMS_Control = "9020"
}
