' Schedules a batch file of MAGiX with the Windows Task Scheduler.
' Usage: WScript SchRun.vbs "<path of the .bat file>" "<start time as YYYY-MM-DDTHH:MM:SS>"
Option Explicit

Const TASK_TRIGGER_TIME = 1
Const TASK_ACTION_EXEC = 0
Const TASK_CREATE_OR_UPDATE = 6
Const TASK_LOGON_INTERACTIVE_TOKEN = 3

Dim batFile, startTime, fso, service, rootFolder, taskDefinition, trigger, action, taskName

batFile = WScript.Arguments(0)
startTime = WScript.Arguments(1)

' The program schedules the batch file before it writes it, so the file need not exist yet.
Set fso = CreateObject("Scripting.FileSystemObject")
taskName = "MAGiX_" & fso.GetBaseName(batFile)

Set service = CreateObject("Schedule.Service")
service.Connect
Set rootFolder = service.GetFolder("\")

Set taskDefinition = service.NewTask(0)
taskDefinition.RegistrationInfo.Description = "MAGiX run of " & batFile
taskDefinition.Settings.Enabled = True
taskDefinition.Settings.StartWhenAvailable = True

Set trigger = taskDefinition.Triggers.Create(TASK_TRIGGER_TIME)
trigger.StartBoundary = startTime
trigger.Enabled = True

' The batch file runs from its own folder, as its relative paths expect.
Set action = taskDefinition.Actions.Create(TASK_ACTION_EXEC)
action.Path = batFile
action.WorkingDirectory = fso.GetParentFolderName(batFile)

rootFolder.RegisterTaskDefinition taskName, taskDefinition, TASK_CREATE_OR_UPDATE, , , TASK_LOGON_INTERACTIVE_TOKEN
