// Stand-in for a vCenter endpoint: govmomi's vCenter simulator (Debian's
// golang-github-vmware-govmomi-dev) with its VPX model, served over plain http on one address,
// behind a small proxy that lets the yavijava 6.0 SDK read its answers. Its VMs report VMware
// Tools installed and running, and one of them, DC0_C0_RP0_VM1, is powered off, given 2 GB of
// memory and a 20 GB disk, and marked as a template. The cluster also holds a vApp, DC0_C0_APP0,
// whose two VMs have it for their parent and sit in no folder, as on vCenter.
//
// Build: GOPATH=/usr/share/gocode GO111MODULE=off go build -o stubs/vcsim/vcsim ./stubs/vcsim
// Run:   ./stubs/vcsim/vcsim -listen 127.0.0.1:8989   (the SDK url is http://127.0.0.1:8989/sdk)
package main

import (
	"bytes"
	"flag"
	"io"
	"log"
	"net/http"
	"net/http/httputil"
	"net/url"
	"regexp"
	"strconv"

	"github.com/vmware/govmomi/simulator"
	"github.com/vmware/govmomi/vim25/types"
)

func main() {
	listen := flag.String("listen", "127.0.0.1:8989", "address to serve /sdk on")
	flag.Parse()

	model := simulator.VPX()
	// Managers newer than vSphere 6.0 are left out of the ServiceContent: yavijava 6.0 cannot
	// read them.
	content := &model.ServiceContent
	content.VStorageObjectManager = nil
	content.HostSpecManager = nil
	content.CryptoManager = nil
	content.HealthUpdateManager = nil
	content.FailoverClusterConfigurator = nil
	content.FailoverClusterManager = nil
	content.TenantManager = nil
	content.SiteInfoManager = nil
	content.StorageQueryManager = nil
	model.App = 1
	if err := model.Create(); err != nil {
		log.Fatal(err)
	}
	for _, entity := range simulator.Map.All("VirtualMachine") {
		vm := entity.(*simulator.VirtualMachine)
		vm.Guest.ToolsStatus = types.VirtualMachineToolsStatusToolsOk
		vm.Guest.ToolsRunningStatus = string(types.VirtualMachineToolsRunningStatusGuestToolsRunning)
		vm.Summary.Guest.ToolsStatus = vm.Guest.ToolsStatus
		vm.Summary.Guest.ToolsRunningStatus = vm.Guest.ToolsRunningStatus
		if vm.ResourcePool.Type == "VirtualApp" {
			// As on vCenter, a VM of a vApp has the vApp for its parent and sits in no folder.
			folder := simulator.Map.Get(*vm.Parent).(*simulator.Folder)
			simulator.RemoveReference(&folder.ChildEntity, vm.Self)
			vm.ParentVApp, vm.Parent = vm.ResourcePool, nil
		}
		if vm.Name == "DC0_C0_RP0_VM1" {
			vm.Runtime.PowerState = types.VirtualMachinePowerStatePoweredOff
			vm.Summary.Runtime.PowerState = vm.Runtime.PowerState
			vm.Config.Hardware.MemoryMB = 2048
			vm.Summary.Config.MemorySizeMB = vm.Config.Hardware.MemoryMB
			for _, device := range vm.Config.Hardware.Device {
				if disk, ok := device.(*types.VirtualDisk); ok {
					disk.CapacityInKB = 20 * 1024 * 1024
					disk.CapacityInBytes = disk.CapacityInKB * 1024
				}
			}
			vm.MarkAsTemplate(&types.MarkAsTemplate{This: vm.Self})
		}
	}
	model.Service.Listen = &url.URL{Host: "127.0.0.1:0"}
	server := model.Service.NewServer()
	defer server.Close()

	target, _ := url.Parse(server.URL.String())
	target.User = nil
	target.Path = ""
	proxy := httputil.NewSingleHostReverseProxy(target)
	proxy.ModifyResponse = rewriteXsiType
	log.Printf("vCenter simulator on http://%s/sdk", *listen)
	log.Fatal(http.ListenAndServe(*listen, proxy))
}

// morType matches a reference whose xsi:type stands before its own type attribute.
var morType = regexp.MustCompile(`xsi:type="ManagedObjectReference" type="([^"]*)"`)

// networkProperty matches a "network" property; dvsRef a switch reference in it.
var networkProperty = regexp.MustCompile(`(?s)<propSet><name>network</name>.*?</propSet>`)
var dvsRef = regexp.MustCompile(`<ManagedObjectReference type="(Vmware)?DistributedVirtualSwitch"[^>]*>[^<]*</ManagedObjectReference>`)

// rewriteXsiType turns the simulator's XMLSchema-instance:type attributes into xsi:type, with the
// xsi namespace declared on the envelope, and puts a reference's type attribute before its
// xsi:type: the SDK reads the first attribute named type as the reference's type. A datacenter's
// network list holds networks only, as on vCenter: the simulator also puts the switches that are
// created later into it.
func rewriteXsiType(response *http.Response) error {
	body, err := io.ReadAll(response.Body)
	if err != nil {
		return err
	}
	response.Body.Close()
	body = bytes.ReplaceAll(body, []byte(` xmlns:XMLSchema-instance="http://www.w3.org/2001/XMLSchema-instance"`), nil)
	body = bytes.ReplaceAll(body, []byte("XMLSchema-instance:type="), []byte("xsi:type="))
	body = morType.ReplaceAll(body, []byte(`type="$1" xsi:type="ManagedObjectReference"`))
	body = networkProperty.ReplaceAllFunc(body, func(property []byte) []byte {
		return dvsRef.ReplaceAll(property, nil)
	})
	if !bytes.Contains(body, []byte(`xmlns:xsi=`)) {
		body = bytes.Replace(body, []byte("<soapenv:Envelope "),
			[]byte(`<soapenv:Envelope xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" `), 1)
	}
	response.Body = io.NopCloser(bytes.NewReader(body))
	response.ContentLength = int64(len(body))
	response.Header.Set("Content-Length", strconv.Itoa(len(body)))
	return nil
}
